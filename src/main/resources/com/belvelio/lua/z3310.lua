-- Z3310 telephone firmware: runs startup.lua from the phone's hard disk, then shows the network
-- status, incoming SMS and a Lua prompt on the 240x320 screen.
local COLS, ROWS = 26, 20
local lines, input, status, checked = {}, "", "", 0

local function draw()
  gpu.clear()
  gpu.drawText(status:sub(1, COLS), 0, 0)
  for i, l in ipairs(lines) do gpu.drawText(l, 0, i * 16) end
  gpu.drawText(("> " .. input):sub(-COLS), 0, (#lines + 1) * 16)
  gpu.sync()
end

-- print writes text lines below the status line, scrolling up when the screen is full.
print = function(...)
  local t = {}
  for i = 1, select("#", ...) do t[i] = tostring((select(i, ...))) end
  for l in (table.concat(t, " ") .. "\n"):gmatch("(.-)\n") do
    repeat
      table.insert(lines, l:sub(1, COLS))
      l = l:sub(COLS + 1)
      if #lines > ROWS - 2 then table.remove(lines, 1) end
    until l == ""
  end
  draw()
end

-- Operator name and signal, or the reason there is no service.
local function network()
  local s = sim.getServiceStatus()
  if s.available then return s.operator .. " " .. math.floor(sim.getSignalDb()) .. "dBm" end
  return s.reason
end

-- Runs a loaded chunk; its results or its error (first line, without LuaJ's traceback) are printed.
local function run(f, err)
  if not f then return print(err) end
  local r = table.pack(pcall(f))
  if not r[1] then r[2] = tostring(r[2]):match("[^\n]*") end
  if r.n > 1 then print(table.unpack(r, 2, r.n)) end
end

local src = fs.read("startup.lua")
if src then run(load(src, "startup.lua", "t", _G)) end

while true do
  if os.millis() - checked >= 5000 then
    checked = os.millis()
    local _, s = pcall(network)
    status = tostring(s)
    draw()
  end
  local e = { os.pullEvent() }
  if e[1] == nil then
    -- Nothing queued yet: ask again on the next run.
    coroutine.yield()
  elseif e[1] == "sms" then
    print(e[2] .. ":", e[3])
  elseif e[1] == "char" then
    input = input .. e[2]
    draw()
  elseif e[1] == "key" and e[2] == 14 then
    input = input:sub(1, -2)
    draw()
  elseif e[1] == "key" and e[2] == 28 then
    local line = input
    input = ""
    print("> " .. line)
    local f, err = load("return " .. line, "lua", "t", _G)
    if not f then f, err = load(line, "lua", "t", _G) end
    run(f, err)
  end
end
